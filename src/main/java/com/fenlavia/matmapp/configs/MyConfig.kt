/*
 * Holds a shared API timeout of 50000, which is fifty seconds when read as milliseconds.
 */
package com.fenlavia.matmapp.configs

object MyConfig {

    const val API_TIMEOUT_MS = 50000

}
