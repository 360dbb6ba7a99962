// Small stand-in for the com.yydcdut.markdown library that hands rendering to Markwon.
package com.yydcdut.markdown.loader;

import java.io.IOException;

/**
 * Loads the bytes of a markdown image ({@code ![](url)}); they are decoded by the renderer.
 */
public interface MDImageLoader {

    byte[] loadSync(String url) throws IOException;
}
