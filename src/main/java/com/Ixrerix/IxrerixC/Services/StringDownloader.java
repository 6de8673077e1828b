/*
 * Sends the parameters collected in a UrlHelper either as a GET query read through URL.openStream
 * or as a UTF-8 form-encoded POST through Apache HttpClient, returning the reply body as a String.
 * The static helpers build a UrlHelper or a StringDownloader and delegate to the instance methods.
 */
package com.Ixrerix.IxrerixC.Services;

import com.Ixrerix.IxrerixC.Data.PostRequestData;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class StringDownloader {

    private UrlHelper helper;
    private static StringDownloader instance = new StringDownloader();

    private StringDownloader(){

    }

    public StringDownloader(String url){

        helper = new UrlHelper(url);
    }

    public StringDownloader(UrlHelper urlHelper){

        helper = urlHelper;
    }

    public static String readPostReply(String url, ArrayList<NameValuePair> parameters) throws IOException {

        UrlHelper helper = new UrlHelper(url);

        // Each pair goes through UrlHelper.Add, so it is stored both URL-encoded for GET and raw
        // for POST.
        for (NameValuePair nvp : parameters)
            helper.Add(nvp.getName(), nvp.getValue());

        return readPostReply(helper);
    }

    public static String readPostReply(UrlHelper helper) throws IOException {

        StringDownloader sd = new StringDownloader(helper);
        return sd.readPostReply();
    }

    public static String downloadString(URL temp) throws IOException {

        InputStream stream = null;

        String data = null;

        try {

            stream = temp.openStream();
            data = StreamHelper.getStringFromInputStream(stream);

        }catch (MalformedURLException e){}
        finally {

            if (stream != null)
                stream.close();
        }

        return data;
    }

    public String readPostReply() throws IOException {

        PostRequestData prd = helper.urlForPost();

        HttpClient client = new DefaultHttpClient();
        String url = prd.url;

        // Parameters travel in the body, so a trailing "?" is removed, e.g. "/path?" becomes
        // "/path".
        if (url.endsWith("?"))
            url = url.substring(0, url.length() - 1);

        HttpPost post = new HttpPost(url);
        // The raw values from urlForPost are used here, and the entity encodes them itself.
        post.setEntity(new UrlEncodedFormEntity(prd.attributes, "UTF-8"));

        // BasicResponseHandler returns the body for a 2xx status and throws otherwise.
        ResponseHandler<String> responceHandler = new BasicResponseHandler();

        String reply = null;

        try {

            // Any failure, including a non-2xx reply, is swallowed, leaving reply null.
            reply = client.execute(post, responceHandler);

        }catch (Exception e){}

        return reply;
    }

    public static String readGetReply(UrlHelper url) throws IOException {

        return downloadString(url.urlForGet());
    }

    public String readGetReply() throws IOException {

        // Depends on helper, which only the public constructors set.
        return downloadString(helper.urlForGet());
    }
}
