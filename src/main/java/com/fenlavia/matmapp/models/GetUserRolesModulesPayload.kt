/*
 * Holds one module entry with an optional id, name and icon, each defaulting to null.
 */
package com.fenlavia.matmapp.models

data class GetUserRolesModulesPayload (
    var id: Number? = null,
    var name: String? = null,
    var icon: String? = null
)
