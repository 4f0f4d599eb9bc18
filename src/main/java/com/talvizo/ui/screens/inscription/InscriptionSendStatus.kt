package com.talvizo.ui.screens.inscription

/** Send status of an inscription. */
enum class InscriptionSendStatus { IDLE, SENDING, SENT, FAILED }
