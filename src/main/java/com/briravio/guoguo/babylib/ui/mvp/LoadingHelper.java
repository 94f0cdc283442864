/*
 * Shows or hides the loading dialog for a view by posting a task to MainHandler's handler instead
 * of acting directly. Fragments always get a task. Activities get one only while they are not
 * finishing. Views of any other type are ignored, so nothing is shown or hidden for them.
 */
package com.briravio.guoguo.babylib.ui.mvp;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import app.resources.util.MainHandler;

public final class LoadingHelper {

    public static void hideLoading(MvpView view){
        if(view instanceof Fragment){
            MainHandler.getHandler().post(new HideLoadingFragmentTask(view));
        }else if(view instanceof Activity){
            Activity activity = (Activity) view;
            if(!activity.isFinishing()){
                MainHandler.getHandler().post(new HideLoadingActivityTask(view, activity));
            }
        }
    }

    public static void showLoading(MvpView view){
        if(view instanceof Fragment){
            MainHandler.getHandler().post(new ShowLoadingFragmentTask(view));
        } else if(view instanceof Activity){
            Activity activity = (Activity) view;
            if(!activity.isFinishing()){
                MainHandler.getHandler().post(new ShowLoadingActivityTask(view, activity));
            }
        }
    }
}
