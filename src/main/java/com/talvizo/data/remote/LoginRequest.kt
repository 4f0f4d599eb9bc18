package com.talvizo.data.remote

// ── Auth ────────────────────────────────────────────────────────────────────

data class LoginRequest(
    val email: String,
    val mot_de_passe: String
)
