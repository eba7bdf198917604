// Stand-in for the Facebook share SDK, a social service that is not rebuilt here: content that a
// share dialog takes.
package com.facebook.share.model;

public abstract class ShareContent {
}
