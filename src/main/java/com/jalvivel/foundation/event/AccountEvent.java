/*
 * Carries one account event: an int ID plus one of two payload groups, chosen by constructor. The
 * form taking an Intent holds an activity result: a request code, a result code and the data. The
 * Context forms hold a PageManager, a BJMGFActivity and an optional params map. Fields of the
 * group not chosen stay null or 0.
 */
package com.jalvivel.foundation.event;

import android.content.Context;
import android.content.Intent;

import com.jalvivel.foundation.ui.activity.BJMGFActivity;
import com.jalvivel.foundation.ui.page.PageManager;

import java.util.HashMap;

public class AccountEvent {
    /**
     * Candidate values for eventID, 1 through 6; a new ID must not reuse any of them.
     */
    public final static  int ACCOUNT_PAGE_BIND_EMAIL  = 1;
    public final static  int ACCOUNT_PAGE_EMAIL_BINDED  = 2;
    public final static  int ACCOUNT_PAGE_EDIT_PASSWORD_BUTTON  = 3;
    public final static  int ACCOUNT_PAGE_SWITCH_ACCOUNT_BUTTON  = 4;
    public final static  int BIND_FACEBOOK  = 5;
    public final static  int BIND_GOOGLE  = 6;



    /**
     * 事件ID
     */
    private int  eventID ;

    /**
     *  上下文
     */
    private Context context;


    private PageManager pageManager;
    private BJMGFActivity bjmgfActivity;

    private HashMap<String,Object> params;

    /**
     * Package-private with getters only; events built with the Context constructors keep 0, 0 and
     * null here.
     */
    int requestCode;
    int resultCode;
    Intent data;

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }

    public AccountEvent(int eventID, int requestCode, int resultCode,
                        Intent data) {
        this.eventID = eventID;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    /**
     * Stores the map reference as given, not a copy, so later changes by the caller show through
     * getParams.
     */
    public AccountEvent(int eventID, Context context, PageManager pageManager,
                        BJMGFActivity bjmgfActivity, HashMap<String, Object> params) {
        this.eventID = eventID;
        this.context = context;
        this.pageManager = pageManager;
        this.bjmgfActivity = bjmgfActivity;
        this.params = params;
    }

    /**
     * Delegates with null params, so getParams returns null for events made this way.
     */
    public AccountEvent(int eventID, Context context, PageManager pageManager, BJMGFActivity bjmgfActivity) {
        this(eventID,context,pageManager,bjmgfActivity,null);
    }

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public Context getContext() {
        return context;
    }
    public void setContext(Context context) {
        this.context = context;
    }
    public PageManager getPageManager() {
        return pageManager;
    }
    public void setPageManager(PageManager pageManager) {
        this.pageManager = pageManager;
    }
    public BJMGFActivity getBjmgfActivity() {
        return bjmgfActivity;
    }
    public void setBjmgfActivity(BJMGFActivity bjmgfActivity) {
        this.bjmgfActivity = bjmgfActivity;
    }
    public HashMap<String, Object> getParams() {
        return params;
    }
    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }




}
