// Stand-in for Umeng update's answer to an update check; the stand-in never has an update to describe.
package com.umeng.update;

public class UpdateResponse {
}
