// Stand-in for the owner SDK's FileUtils: only constructed by the middleware, never called.
package com.syvofen.sdk;

public class FileUtils {
}
