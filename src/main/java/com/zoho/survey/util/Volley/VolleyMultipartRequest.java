/*
 * Builds and sends a multipart/form-data upload as a Volley request whose result is the raw
 * NetworkResponse. The caller builds the request, then calls uploadFile, which fetches an access
 * token, stores cookie, auth and user-agent headers in mHeaders, and queues the request. When
 * Volley asks for the body, getBody writes each text parameter from getParams, then each file part
 * from getByteData, separated by the fixed boundary, and then writes the closing boundary.
 * getByteData returns null here, so file parts come only from an override. Success and errors go
 * straight to the listeners given to the constructor.
 */
package com.zoho.survey.util.Volley;

import android.webkit.CookieManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zoho.accounts.zohoaccounts.IAMErrorCodes;
import com.zoho.accounts.zohoaccounts.IAMToken;
import com.zoho.survey.ZSurveyDelegate;
import com.zoho.survey.authentication.IAMTokenFetchListener;
import com.zoho.survey.util.common.ApiUtils;
import com.zoho.survey.util.common.CookieUtils;
import com.zoho.survey.util.common.LoggerUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class VolleyMultipartRequest extends Request<NetworkResponse> {
    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    /**
     * This one value is used both in the Content-Type header and in every part delimiter, so the
     * two always match.
     */
    private final String boundary = "----WebKitFormBoundarykMc4kxYrnRpjchKR";

    private Response.Listener<NetworkResponse> mListener;
    private Response.ErrorListener mErrorListener;
    private Map<String, String> mHeaders;
    /**
     * Kept for the token callback, which reads the URL from this field.
     */
    private String mUrl;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mUrl = url;
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    /**
     * Headers are written to this instance's mHeaders, but volleyMultipartRequest is the object
     * queued, so the headers go out only when both are the same instance.
     */
    public void uploadFile(String TAG, VolleyMultipartRequest volleyMultipartRequest) {
        ApiUtils.getAccessToken(new IAMTokenFetchListener() {
            @Override
            public void onTokenFetchedInitiated() {

            }

            @Override
            public void onTokenFetched(IAMToken iamToken) {
                try {
                    mHeaders = new HashMap<>();
                    mHeaders.put("Cookie", CookieManager.getInstance().getCookie(mUrl));
                    if (ApiUtils.checkForValidDomain(mUrl)) {
                        mHeaders.put("Authorization", "Zoho-oauthtoken " + iamToken.getToken());
                    }
                    mHeaders.put("User-agent", ApiUtils.getUserAgent(ZSurveyDelegate.getInstance()));
                    CookieUtils.customizeCookie(mUrl);
                    // getMaxRetries gets 1, which is Volley's Request.Method.POST, whatever method
                    // the request was built with.
                    volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(10000, ApiUtils.getMaxRetries(1), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    ZSurveyDelegate.getInstance().getRequestQueue().getCache().invalidate(mUrl, true);
                    ZSurveyDelegate.getInstance().addToRequestQueue(volleyMultipartRequest, TAG);
                } catch (Exception fetchTokenException) {
                    LoggerUtil.logException(fetchTokenException);
                }
            }

            @Override
            public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {
                // Token failures call deliverError directly, which reaches mErrorListener without
                // the request ever being queued.
                volleyMultipartRequest.deliverError(new AuthFailureError("Token fetch failed: " + iamErrorCodes));
            }

            @Override
            public void onAppLoggedOut() {
                volleyMultipartRequest.deliverError(new AuthFailureError("App logged out"));
            }
        });
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Until uploadFile sets mHeaders, Volley's default headers, an empty map, are returned.
        return mHeaders == null ? super.getHeaders() : mHeaders;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // populate text payload
            Map<String, String> params = getParams();
            // Text parts are written before file parts, null or empty maps are skipped, and the
            // closing line "--boundary--" is always written, so with no params or files the body
            // is only that line.
            if ((params != null) && (params.size() > 0)) {
                textParse(dos, params, getParamsEncoding());
            }
            // populate data byte payload
            Map<String, DataPart> data = getByteData();
            if ((data != null) && (data.size() > 0)) {
                dataParse(dos, data);
            }
            // close multipart form data after text and file data
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            return bos.toByteArray();
        } catch (IOException getBodyException) {
            // Any IOException while writing gives a null body.
            return null;
        } finally {
            try {
                dos.close();
            } catch (Exception ignore) {
                // do nothing
            }
        }
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            Response<NetworkResponse> result = Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
            return result;
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        mErrorListener.onErrorResponse(error);
    }

    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    /**
     * encoding appears only in the exception message; the parts are written with writeBytes, which
     * keeps just the low 8 bits of each char.
     */
    private void textParse(DataOutputStream dataOutputStream, Map<String, String> params, String encoding) throws IOException {
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                buildTextPart(dataOutputStream, entry.getKey(), entry.getValue());
            }
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw new RuntimeException("Encoding not supported: " + encoding, unsupportedEncodingException);
        }
    }

    private void dataParse(DataOutputStream dataOutputStream, Map<String, DataPart> data) throws IOException {
        for (Map.Entry<String, DataPart> entry : data.entrySet()) {
            buildDataPart(dataOutputStream, entry.getValue(), entry.getKey());
        }
    }

    /**
     * Each text part is the delimiter line, a Content-Disposition line with the field name, a
     * blank line, then the value followed by CRLF.
     */
    private void buildTextPart(DataOutputStream dataOutputStream, String parameterName, String parameterValue) throws IOException {
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + parameterName + "\"" + lineEnd);
        dataOutputStream.writeBytes(lineEnd);
        dataOutputStream.writeBytes(parameterValue + lineEnd);
    }

    private void buildDataPart(DataOutputStream dataOutputStream, DataPart dataFile, String inputName) throws IOException {
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + inputName + "\"" + "; filename=\"" + dataFile.getFileName() + "\"" + lineEnd);
        // A Content-Type line is added only when the type is non-null and not blank.
        if ((dataFile.getType() != null) && (!dataFile.getType().trim().isEmpty())) {
            dataOutputStream.writeBytes("Content-Type: " + dataFile.getType() + lineEnd);
        }
        dataOutputStream.writeBytes(lineEnd);
        ByteArrayInputStream fileInputStream = new ByteArrayInputStream(dataFile.getContent());
        // The content is copied in chunks of at most 1 MiB (1048576 bytes). For a
        // ByteArrayInputStream, available() is the number of bytes left, so 2.5 MiB goes out as 1
        // MiB, 1 MiB, 0.5 MiB; when nothing is left, read returns 0 and the loop ends. Empty
        // content writes no bytes.
        int bufferSize = Math.min(fileInputStream.available(), 1024 * 1024);
        byte[] buffer = new byte[bufferSize];
        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        while (bytesRead > 0) {
            dataOutputStream.write(buffer, 0, bufferSize);
            bufferSize = Math.min(fileInputStream.available(), 1024 * 1024);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        }
        dataOutputStream.writeBytes(lineEnd);
    }

    /**
     * One file field: its file name, MIME type and raw bytes, with the form field name as its key
     * in the getByteData map. As a non-static inner class, it is created through a request
     * instance.
     */
    public class DataPart {
        private String fileName;
        private byte[] content;
        private String type;

        public DataPart(String name, String type, byte[] data) {
            this.type = type;
            fileName = name;
            content = data;
        }

        String getFileName() {
            return fileName;
        }

        byte[] getContent() {
            return content;
        }

        String getType() {
            return type;
        }
    }
}
