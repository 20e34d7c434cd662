package com.ralvilin.http;

import android.support.v7.app.AppCompatActivity;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvilin.JSONParser.Parser;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkAdapter {

    private RequestParams params;
    private String page, type;
    private AppCompatActivity appCompatActivity;
    private NetworkResponseListener networkResponseListener;
    private Parser parseJSON;
    private String loadType = "background";
    /**
     * Captured in the generic constructor and updated by setParams.
     */
    private String stringParams = ""; // Used for parsing in success and failure


    /**
     * Makes a request to fetch the notifications. This constructor is a stripped
     * down version of the generic constructor with some values hard-coded.
     */
    public NetworkAdapter(NetworkResponseListener networkResponseListener, AppCompatActivity appCompatActivity)
    {
        this.page = "notifications.json";
        this.type = "get";
        this.params = null;
        this.networkResponseListener = networkResponseListener;
        setLoadType("background");
        setAppCompatActivity(appCompatActivity);
        requestServer();
    }

    /**
     * Generic constructor for all the requests. We feed all the required data
     * onto this constructor for it to extract the parsed data after the network
     * request has been completed.
     *
     * @param page                  Page name for api service.
     * @param params                Request params to be sent.
     * @param networkResponseListener Interface for returning the parsed json.
     * @param type                  Post or Get request to be made.
     */
    public NetworkAdapter(String page, RequestParams params, NetworkResponseListener networkResponseListener, String type) {
        // Sends nothing. The caller must call requestServer, and appCompatActivity stays null
        // unless it is set first.
        this.page = page;
        this.params = params;
        if (params != null) {
            stringParams = params.toString();
        }
        this.networkResponseListener = networkResponseListener;
        this.type = type;
    }


    private JsonHttpResponseHandler jsonHttpResponseHandler;

    {
        jsonHttpResponseHandler = new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handleResponse(statusCode, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                handleResponse(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String res, Throwable t) {
                // A non-JSON failure body is passed on as a String. The Parser tells the outcome
                // apart using statusCode and the response type.
                handleResponse(statusCode, res);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable t, JSONObject errorResponse) {
                handleResponse(statusCode, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable t, JSONArray errorResponse) {
                handleResponse(statusCode, errorResponse);
            }

        };
    }

    /**
     * This function makes a get request to the backend for fetching data.
     */
    private void fetchGetData() {
        RalviLinHttpClient.get(page, params,
                jsonHttpResponseHandler);
    }

    /**
     * This function makes a post request to the backend for fetching data.
     */
    private void fetchPostData() {
        RalviLinHttpClient.post(page, params,
                jsonHttpResponseHandler);
    }


    /**
     * This function instantiates the Parser class to handle all the
     * logic of parsing the json and returning the parsed json back to
     * the object which initiated a request.
     *
     * @param statusCode Status code returned after the network request.
     * @param response   The response returned from the network request.
     */
    private void handleResponse(int statusCode, Object response) {
        // A new Parser is created for each response. It uses loadType and appCompatActivity as
        // they are when the response arrives, so updateActivity can redirect delivery.
        parseJSON = new Parser(response, networkResponseListener, page, type, stringParams, statusCode);
        parseJSON.setLoadType(loadType);
        parseJSON.getParsedJSON(appCompatActivity);
    }


    /**
     * Getter method for the appcompat activity.
     *
     * @return The appcompat activity calling the json request.
     */
    public AppCompatActivity getAppCompatActivity() {
        return appCompatActivity;
    }

    /**
     * Getter method for the loadType of the parsing.
     *
     * @return The load type String.
     */
    public String getLoadType() {
        return loadType;
    }

    /**
     * Getter method for the current network listener of this object.
     *
     * @return The network listener interface object.
     */
    public NetworkResponseListener getNetworkResponseListener() {
        return networkResponseListener;
    }


    /**
     * Getter method for the page name of the current json request.
     *
     * @return The page name.
     */
    public String getPage() {
        return page;
    }

    /**
     * Getter method for the request parameters.
     *
     * @return The request params.
     */
    public RequestParams getParams() {
        return params;
    }

    /**
     * Getter method for the type of json request.
     *
     * @return Type, can be either post or get.
     */
    public String getType() {
        return type;
    }

    /**
     * This function is the main driver function of this
     * class. This is called to initiate the request and depending upon
     * the outcome, we can get  the response back in the object for the
     * interface NetworkResponseListener.
     */
    public void requestServer() {
        // Only the exact, case-sensitive "get" is sent as GET; any other type is sent as POST.
        if (type.equals("get")) {
            fetchGetData();
        } else {
            fetchPostData();
        }
    }

    /**
     * Setter method for the appCompatActivity for fetching the data.
     *
     * @param appCompatActivity The activity the parsed json is delivered to.
     */
    public void setAppCompatActivity(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
    }

    /**
     * Setter method for the loadType for the parsing of the json.
     *
     * @param loadType The load type used while parsing.
     */
    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    /**
     * Setter method for the current network listener of this object.
     *
     * @param networkResponseListener Interface present in each activity
     *                                for a network request. Can be set from outside
     *                                of a class implementing NetworkResponseListener.
     */
    public void setNetworkResponseListener(NetworkResponseListener networkResponseListener) {
        this.networkResponseListener = networkResponseListener;
    }

    /**
     * Setter method of the page name for json request.
     *
     * @param page API page name of the json request.
     */
    public void setPage(String page) {
        this.page = page;
    }

    /**
     * Setter method for the request parameters.
     *
     * @param params Params for the json request which can be
     *               populated later on.
     */
    public void setParams(RequestParams params) {
        this.params = params;
        stringParams = params != null ? params.toString() : "";
    }

    /**
     * Setter method for the type of json request.
     *
     * @param type Type of request. It can be either post or get.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Setter method for the appCompatActivity.
     *
     * @param weakReferenceAppCompatActivity Weak reference holding the activity.
     */
    public void setWeakReferenceAppCompatActivity(WeakReference<AppCompatActivity> weakReferenceAppCompatActivity) {
        // The reference is read once and held strongly. If it is already cleared, null is stored.
        appCompatActivity = weakReferenceAppCompatActivity.get();
    }

    /**
     * Update method to update the activity reference in case new one created
     *
     * @param appCompatActivity It will replace  the older activity
     */
    public void updateActivity(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
    }
}
