/*
 * Collects named parameters for a request against a base URL, keeping each value twice:
 * URL-encoded in UTF-8 for a GET query string and raw for a POST body. urlForGet appends the
 * encoded pairs to the base URL, and urlForPost returns a copy of the raw pairs with the base URL.
 */
package com.Ixrerix.IxrerixC.Services;

import android.widget.TextView;

import com.Ixrerix.IxrerixC.Data.PostRequestData;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UrlHelper {

    private ArrayList<NameValuePair> parameters;
    private ArrayList<NameValuePair> postParameters;
    private String url;

    public UrlHelper(String baseUrl){

        parameters = new ArrayList<NameValuePair>();
        postParameters = new ArrayList<NameValuePair>();
        // The ixrerix.server setting, e.g. http://127.0.0.1:8089, replaces the scheme and host.
        String server = System.getProperty("ixrerix.server");
        if (server != null)
            baseUrl = baseUrl.replaceFirst("^[a-z]+://[^/]+", server);
        this.url = baseUrl;
    }

    public String Add(String pname, Object obj){

        return Add(pname, obj.toString());
    }

    public String Add(String pname, TextView textView){

        return Add(pname, textView.getText().toString());
    }

    public String Add(String pname, String text){

        // The value is encoded before either list is touched, so if encoding throws, the pair is
        // added to neither list. The exception is swallowed. The returned url is the base, not the
        // built query.
        try {

            parameters.add(new BasicNameValuePair(pname, URLEncoder.encode(text, "UTF-8")));
            postParameters.add(new BasicNameValuePair(pname, text));

        }catch (Exception e){}

        return url;
    }

    private String urlForGetAsString() {

        String turl = new String(url);

        // A "?" is added only when the base has none and there is at least one pair, e.g. base
        // "/s" with a="1" and b="x y" gives "/s?a=1&b=x+y".
        if (!url.contains("?") && parameters.size() > 0)
            turl += "?";

        for (int i=0; i<parameters.size(); i++){

            NameValuePair nvp = parameters.get(i);
            // "&" separates pairs and is left off after the last one.
            turl += String.format("%s=%s%s", nvp.getName(), nvp.getValue(), (i == parameters.size() - 1) ? "" : "&");
        }

        return turl;
    }

    public URL urlForGet() throws MalformedURLException {

        return new URL(urlForGetAsString());
    }

    public PostRequestData urlForPost() throws MalformedURLException {

        PostRequestData prd = new PostRequestData();
        // The copy means later Add calls do not change the returned attributes.
        prd.attributes = (ArrayList<NameValuePair>)postParameters.clone();
        prd.url = new String(url);
        return prd;
    }
}
