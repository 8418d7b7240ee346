package recorder

/** Gets each chunk of 16-bit PCM that a recorder reads, with its length in seconds. */
interface RecordDataListener {
    fun onRecordData(bytes: ByteArray, durationSeconds: Double)
}
