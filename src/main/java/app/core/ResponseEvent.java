package app.core;

import fm.websync.BaseSuccessArgs;

/**
 * Arguments of a successful notify.
 */
public class ResponseEvent extends BaseSuccessArgs {
}
