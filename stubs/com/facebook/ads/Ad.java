// Stand-in for Facebook Audience Network (com.facebook.ads): ad services are not rebuilt here (the
// real SDK fetches its ads from the network service). It answers as an offline device: no ad ever
// fills. An ad of the network.
package com.facebook.ads;

public interface Ad {
}
