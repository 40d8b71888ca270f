/*
 * Holds the two account-opening endpoints, for creating and for fetching customers, built on the
 * build's server root.
 */
package com.fenlavia.matmapp.configs

import com.fenlavia.matmapp.BuildConfig

object AoProductUrls {

    private const val ROOT_URL = BuildConfig.SERVER_ROOT

    const val AO_CREATE_CUSTOMER = "${ROOT_URL}accountopen/create"

    const val FETCH_CUSTOMERS = "${ROOT_URL}accountopen/customers"


}
