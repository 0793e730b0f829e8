package callbacks

/** What a callback such as SupertypeFilter's onSkipped gives back: nothing. */
typealias CallbackResult = Unit
