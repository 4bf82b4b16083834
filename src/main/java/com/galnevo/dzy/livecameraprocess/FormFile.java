/*
 * Holds one file part for HttpRequestUtil.uploadFile: formName becomes the part's name, fileName
 * its filename, contentType its Content-Type header, and data is written raw as the part's body.
 */
package com.galnevo.dzy.livecameraprocess;

/**
 * A file part of a multipart/form-data upload.
 */
public class FormFile {
    private String fileName;
    private byte[] data;
    private String formName;
    private String contentType;

    public FormFile(String fileName, byte[] data, String formName, String contentType) {
        this.fileName = fileName;
        this.data = data;
        this.formName = formName;
        this.contentType = contentType;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getData() {
        return data;
    }

    public String getFormName() {
        return formName;
    }

    public String getContentType() {
        return contentType;
    }
}
