/*
 * Shows the robot's reply exactly like a plain text message, through TextViewHolder's layout and
 * binding.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * What the service's robot says (type 109).
 */
public class RobotViewHolder extends TextViewHolder {

    public RobotViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
