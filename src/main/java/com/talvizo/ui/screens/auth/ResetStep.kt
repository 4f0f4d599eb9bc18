package com.talvizo.ui.screens.auth

/**
 * Étapes de la réinitialisation du mot de passe.
 */
internal enum class ResetStep { EMAIL, CODE, PASSWORD }
