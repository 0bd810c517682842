// Stand-in for AMap search's com.amap.api.services.help.Inputtips (see core.SearchServer): the answer
// is the handed-in tips whose name holds the keyword.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.SearchServer;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private static final List<Tip> sAnswer = new ArrayList<>();
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    /** The tips a test's server knows. */
    public static void setAnswer(List<Tip> tips) {
        sAnswer.clear();
        sAnswer.addAll(tips);
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> found = new ArrayList<>();
        for (Tip tip : sAnswer) {
            // Only the keyword filters, as a plain substring test on the name; the query's city,
            // location and city limit are ignored here.
            if (query.getKeyword() != null && tip.getName() != null && tip.getName().contains(query.getKeyword())) {
                found.add(tip);
            }
        }
        SearchServer.answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(found, SearchServer.CODE_SUCCESS);
                }
            }
        });
    }
}
