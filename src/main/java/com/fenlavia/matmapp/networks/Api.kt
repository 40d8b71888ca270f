/*
 * Declares Api as an interface with no members, so implementers owe nothing.
 */
package com.fenlavia.matmapp.networks

interface Api {
}
