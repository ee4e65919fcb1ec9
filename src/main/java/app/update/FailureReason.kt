package app.update

/** Why a check or a download failed. Only [Network] is worth retrying. */
enum class FailureReason {
  /**
   * Also the fallback when a failed download leaves no reason.
   */
  Network,
  Server,
  Storage,
  Checksum,
  PackageMismatch,
  SignatureMismatch,
  Incompatible,
}
