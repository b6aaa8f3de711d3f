// Stand-in for the Umeng feedback conversation: the user's replies are stored on the device; a
// sync sends nothing and hands the replies added since the last sync to the listener on the main
// thread, as sent (no developer replies ever arrive).
package com.umeng.fb.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;
import com.umeng.fb.d.a_2;
import com.umeng.fb.d.b;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Conversation {
    private a_2 store;
    private List<Reply> unsent = new ArrayList<Reply>();

    public Conversation(Context context) {
        store = new a_2(context);
    }

    public void addUserReply(String content) {
        addUserReply(content, null, "text_reply", -1);
    }

    /**
     * A reply of the given content type; for an image or audio reply, reference names the file
     * and content is the text sent with it. duration (audio seconds) is not kept.
     */
    public void addUserReply(String content, String reference, String contentType, int duration) {
        b reply = new b();
        reply.a = UUID.randomUUID().toString();
        if ("text_reply".equals(contentType)) {
            reply.b = content;
            reply.c = "";
        } else {
            reply.b = reference;
            reply.c = content;
        }
        reply.d = contentType;
        reply.f = System.currentTimeMillis();
        reply.g = "user_reply";
        store.add(reply);
        unsent.add(new Reply(reply));
    }

    public void sync(final SyncListener listener) {
        final List<Reply> sent = new ArrayList<Reply>(unsent);
        unsent.clear();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveDevReply(new ArrayList<Reply>());
                listener.onSendUserReply(sent);
            }
        });
    }
}
