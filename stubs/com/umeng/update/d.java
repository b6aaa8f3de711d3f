// Stand-in for Umeng update's obfuscated listener com.umeng.update.d: a(status, response) after a
// check; status 1 means there is no update.
package com.umeng.update;

public interface d {
    void a(int status, UpdateResponse response);
}
