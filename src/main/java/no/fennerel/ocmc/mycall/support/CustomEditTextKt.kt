package no.fennerel.ocmc.mycall.support
