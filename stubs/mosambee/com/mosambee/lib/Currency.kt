// Stand-in for the card-reader SDK (com.mosambee.lib), which is a device: the members the app calls.
package com.mosambee.lib

enum class Currency { INR }
