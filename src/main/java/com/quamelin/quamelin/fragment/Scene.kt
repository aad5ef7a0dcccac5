/*
 * Lists the three fixed scene values: privacy, videos and remote.
 */
package com.quamelin.quamelin.fragment

enum class Scene {
    PRIVACY,
    VIDEOS,
    REMOTE
}
