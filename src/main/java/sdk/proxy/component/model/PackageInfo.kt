package sdk.proxy.component.model

/**
 * A CodePush package: the file names of its patch, decrypted and as downloaded (encrypted).
 */
class PackageInfo {
    var decryptedPatchName: String = ""
    var encryptedPatchName: String = ""
}
