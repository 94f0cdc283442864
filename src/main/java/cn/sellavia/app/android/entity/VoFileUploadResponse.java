/*
 * Pairs a url with a file name for a file upload response.
 */
package cn.sellavia.app.android.entity;

public class VoFileUploadResponse {

    public String url;
    public String fileName;

}
