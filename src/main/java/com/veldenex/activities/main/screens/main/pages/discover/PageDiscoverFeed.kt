/*
 * Declares a kept enum naming the user feed and discover feed types.
 */
package com.veldenex.activities.main.screens.main.pages.discover

import androidx.annotation.Keep

class PageDiscoverFeed{


    @Keep
    enum class Type {
        user_feed,
        discover_feed
    }

}
