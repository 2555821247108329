package com.jalrinia.android.tracker.iam.view.layout.state;

import com.jalrinia.android.tracker.iam.model.InAppMsgLayoutType;

/**
* This class represents the state of an IAM layout at a given time.
* */
public final class LayoutState {
    
   /***
    * Layout visibility state. If true the layout is visible, otherwise it's not visible.
    * Each layout instance has its own visibility.
    * */
   public boolean visible;
    
   /****
    * Layout type. Each layout instance has its own type.
    * */
   public InAppMsgLayoutType layoutType;
}
