// Stand-in for the Umeng update SDK interface UmengUpdateListener: only the members this app calls.
// updateStatus: 0 an update exists, 1 none.
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateResponse);
}
