package com.fenlavia.matmapp.utils

/**
 * Declares no members and holds no state in this form.
 */
class MosambeeUtil {
}
