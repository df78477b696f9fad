package com.dalrora.responsemodel;

/**
 * The server's reply to an upload, read by Gson: the name it stored the file under.
 */
public class FileUploadResponse {

    private String file_name;

    public String getFile_name() {
        return file_name;
    }
}
