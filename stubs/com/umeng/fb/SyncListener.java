// Stand-in for the Umeng feedback sync callback: told on the main thread which user replies a
// sync "sent" and which developer replies it received.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
    void onReceiveDevReply(List<Reply> replyList);

    void onSendUserReply(List<Reply> replyList);
}
