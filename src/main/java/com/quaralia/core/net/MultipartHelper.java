/*
 * Builds an OkHttp request body that sends the given file with the given media type, for form
 * uploads.
 */
package com.quaralia.core.net;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 表单上传工具
 */
public class MultipartHelper {
    public static RequestBody createFileBody(MediaType mediaType, File file) {
        return RequestBody.create(mediaType, file);
    }
}
