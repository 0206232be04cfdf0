package com.welrolio.groupforpad.utils;

/**
 * Kept by the goods adapters; the pictures themselves are loaded by GetImageTask.
 */
public class AsyncImageLoader {
}
