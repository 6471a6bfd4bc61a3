// Stand-in for the Umeng update SDK interface UmengDialogButtonListener: only the members this app calls.
package com.umeng.update;

public interface UmengDialogButtonListener {

    void onClick(int status);
}
