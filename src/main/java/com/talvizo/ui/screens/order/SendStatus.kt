package com.talvizo.ui.screens.order

/**
 * Adding a state breaks every exhaustive when expression over this enum.
 */
private enum class SendStatus { IDLE, SENDING, SENT, FAILED }
