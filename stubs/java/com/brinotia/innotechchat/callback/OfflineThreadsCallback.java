// Stand-in for the Brinotia IM SDK (com.brinotia.innotechchat.callback): gets each page of threads that loadMoreThread fetched.
package com.brinotia.innotechchat.callback;

import com.brinotia.innotechchat.data.OfflineThreadsResponse;

public interface OfflineThreadsCallback {
    void onResult(OfflineThreadsResponse response);
}
