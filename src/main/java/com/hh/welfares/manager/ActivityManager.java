/*
 * Keeps a single stack of BaseActivity instances for the whole process. Activities push themselves
 * when created and are removed when finished, so getTopActivity returns the most recently created
 * one still present. On an empty stack, peek throws EmptyStackException.
 */
package com.hh.welfares.manager;

import com.hh.welfares.activity.BaseActivity;

import java.util.Stack;

public class ActivityManager {

    private static ActivityManager mInstance = null;

    private Stack<BaseActivity> mStake = null;

    private ActivityManager(){
        mStake = new Stack<>();
    }

    public static ActivityManager getInstance(){
        if(mInstance == null){
            mInstance = new ActivityManager();
        }
        return mInstance;
    }

    public void onActivityCreate(BaseActivity activity){
        mStake.push(activity);
    }

    public void onActivityFinish(BaseActivity activity){
        // The activity is removed wherever it sits in the stack, not only from the top.
        mStake.remove(activity);
    }

    public BaseActivity getTopActivity(){
        return mStake.peek();
    }
}
