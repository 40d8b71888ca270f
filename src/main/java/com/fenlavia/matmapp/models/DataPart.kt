/*
 * Holds one file part of a multipart upload; its type defaults to PNG.
 */
package com.fenlavia.matmapp.models

class DataPart(val fileName: String, val content: ByteArray?, val type: String = "image/png")
