// Stand-in for the Umeng feedback reply as handed to a SyncListener; it wraps the stored record.
package com.umeng.fb.model;

import com.umeng.fb.d.b;

public class Reply {
    final b record;

    Reply(b record) {
        this.record = record;
    }
}
