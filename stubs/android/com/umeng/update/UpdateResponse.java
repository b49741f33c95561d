// Stand-in for the Umeng update SDK: details of a new version (there never is one here).
package com.umeng.update;

public class UpdateResponse {
}
