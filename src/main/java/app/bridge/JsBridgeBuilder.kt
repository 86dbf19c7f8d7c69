package app.bridge

/**
 * The page's handlers for the calls its script makes on the `house730` object; each one that is
 * not set makes its call do nothing.
 */
class JsBridgeBuilder {
    var openUserLoginCallback: (() -> Any?)? = null
    var openLoginCallback: (() -> Any?)? = null
    var openBrowserCallback: ((String?) -> Unit)? = null
    var openCallback: ((String?) -> Unit)? = null
    var closeCallback: (() -> Any?)? = null
    var openTakeVideoCallback: (() -> Any?)? = null
    var closeOverlyLoginCallback: (() -> Any?)? = null
    var closeOverlyViewCallback: (() -> Any?)? = null
    var shareTextCallback: ((String?) -> Unit)? = null
    var shareMsgCallback: ((String?) -> Unit)? = null
    var openPageCallback: ((String?) -> Unit)? = null
    var addFunctionPointCallback: ((String?) -> Unit)? = null
    var flyVRMessageCallback: ((String?) -> Unit)? = null
    var takeChatCallback: ((String?) -> Unit)? = null
    var inviteVrCallback: ((String?) -> Unit)? = null
    var backPressCallback: (() -> Any?)? = null
}
