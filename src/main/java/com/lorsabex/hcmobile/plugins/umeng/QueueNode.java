/*
 * Singly linked node holding one payload object and a link to the next node; QueueLinked chains
 * these from front to rear.
 */
package com.lorsabex.hcmobile.plugins.umeng;

public class QueueNode
{
    QueueNode next;
    Object data;

    public QueueNode()
    {
        this(null, null);
    }

    public QueueNode(final Object d)
    {
        this(d, null);
    }

    public QueueNode(final Object d, final QueueNode n)
    {
        data = d;
        next = n;
    }
}
