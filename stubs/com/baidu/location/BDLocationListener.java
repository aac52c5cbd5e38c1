// Stand-in for the Baidu location SDK's BDLocationListener, which cannot be had here: own code
// written from what the app calls.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
