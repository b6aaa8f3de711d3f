// Stand-in for the Umeng feedback reply-change callback (obfuscated com.umeng.fb.b): called on
// the main thread after a sync of the reply store.
package com.umeng.fb;

import com.umeng.fb.d.b;

import java.util.List;

public interface b_2 {
    /** Developer replies received by the sync. */
    void a(List<b> replyList);

    /** User replies sent by the sync. */
    void b(List<b> replyList);
}
