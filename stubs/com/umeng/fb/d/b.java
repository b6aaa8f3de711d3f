// Stand-in for the Umeng feedback reply record (obfuscated com.umeng.fb.d.b), as stored on the
// device; replies sort by the time they were made.
package com.umeng.fb.d;

public class b implements Comparable<b> {
    /** Reply id. */
    public String a;
    /** Content: the text, or the image (audio) name for an image (audio) reply. */
    public String b;
    /** Text sent along with an image or audio reply. */
    public String c;
    /** Content type: "text_reply", "image_reply" or "audio_reply". */
    public String d;
    /** Time made, in milliseconds. */
    public long f;
    /** Reply type: "user_reply" or "dev_reply". */
    public String g;

    @Override
    public int compareTo(b other) {
        return f < other.f ? -1 : (f == other.f ? 0 : 1);
    }
}
