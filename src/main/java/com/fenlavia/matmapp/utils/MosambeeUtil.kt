package com.fenlavia.matmapp.utils

class MosambeeUtil {
}
