package com.fenlavia.matmapp.configs

object AoProductUrls {

    private const val ROOT_URL = "http://203.0.113.10:8080/emerald/"

    const val AO_CREATE_CUSTOMER = "${ROOT_URL}accountopen/create"

    const val FETCH_CUSTOMERS = "${ROOT_URL}accountopen/customers"


}
