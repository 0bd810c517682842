/*
 * First-in, first-out queue of arbitrary objects built from QueueNode links. enqueue appends at
 * rear, dequeue removes from front, and both ends are null when the queue is empty.
 */
package com.lorsabex.hcmobile.plugins.umeng;

public class QueueLinked
{
    QueueNode rear = null, front = null;

    public void enqueue(Object o)
    {
        if (rear == null && front == null) {
            rear = new QueueNode(o);
            front = rear;
        }

        else {
            QueueNode pNext = new QueueNode(o);
            rear.next = pNext;
            rear = rear.next;
        }
    }

    public Object dequeue()
    {
        if (front == null)
            return null;

        else if (front == rear && rear != null) {
            // For the last element, both ends are cleared so the next enqueue takes the
            // empty-queue path.
            QueueNode temp = front;
            rear = null;
            front = null;

            return temp.data;
        }

        else {
            Object temp = front.data;
            front = front.next;

            return temp;
        }
    }
}
