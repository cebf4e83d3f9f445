// Stand-in for the buy-channel SDK's IBuyChannelUpdateListener: told the buy channel after init.
package com.cs.bd.buychannel;

public interface IBuyChannelUpdateListener {

    void onBuyChannelUpdate(String buyChannel);
}
