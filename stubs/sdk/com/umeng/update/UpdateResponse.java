// Stand-in for the Umeng update SDK class UpdateResponse: opaque to this app. The stand-in never finds an
// update, so no instance is ever made (listeners get null).
package com.umeng.update;

public class UpdateResponse {
}
