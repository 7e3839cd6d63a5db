// Stand-in for the iclicash (CPC) ad SDK (com.iclicash.advlib.__remote__.ui.incite.common): the reward request handed to an incentive ad.
package com.iclicash.advlib.__remote__.ui.incite.common;

import java.io.Serializable;

public interface IRequestReward extends Serializable {
}
