package com.lorlara.radio

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.support.v4.app.NotificationCompat
import android.support.v4.media.app.NotificationCompat.MediaStyle
import android.support.v4.media.session.MediaSessionCompat
import com.lorlara.app.MainActivity
import com.lorlara.domain.Song
import com.lorlara.domain.Station
import com.lorlara.network.AlbumArtLoader2
import com.prostreaming.hungjuryent.R

/**
 * Manages the creation and updating of the playback notification.
 */
class PlaybackNotifier(
        private val context: Context,
        private val radioController: RadioController,
        private val imageLoader: AlbumArtLoader2
) {
    companion object {
        private const val NOTIFICATION_ID = 42
        private const val ERROR_CLEAR_DELAY_MILLIS = 5000L
    }

    /**
     * The channel id is the package name with "42" appended, for example "a.b" becomes "a.b42".
     */
    private val channelId = context.packageName + "42"
    private var mediaSessionToken: MediaSessionCompat.Token? = null

    private var showError = false

    /**
     * Used for clearing the error message on the notification after a brief delay.
     */
    private val handler = Handler(Handler.Callback {
        // Runs ERROR_CLEAR_DELAY_MILLIS after a network error to drop the warning. The handler
        // uses the looper of the thread that builds this notifier.
        showError = false
        updateNotification()
        true
    })

    /**
     * Current large icon show in the notification icon and passed to the session for artwork.
     */
    private var largeIcon = BitmapFactory.decodeResource(context.resources, R.drawable.logo_radio)

    init {
        // The channel exists before the initial status call posts to it.
        createNotificationChannel()

        // Registered before the status listener so images requested by the initial status call
        // reach the notification.
        imageLoader.setListener(object : AlbumArtLoader2.ImageLoadListener {
            override fun onImageLoad(imageType: AlbumArtLoader2.ImageType, bitmap: Bitmap) {
                largeIcon = bitmap
                updateNotification()
            }
        })

        // attach a listener for listening on changes in the stream and album info
        val listener = StatusListener()
        radioController.addListener(listener)
        // Fed the current status once right away, so the notification matches it without waiting
        // for a change.
        listener.onPlaybackStateChanged(radioController.playbackState)
    }

    /**
     * Creates the notification [NotificationChannel]. Only runs on Android O and greater.
     *
     */
    private fun createNotificationChannel() {
        // Notification channels exist only from Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        // create the Notification Channel (for Android O)
        val channelName = context.getString(R.string.notification_channel_name)
        val channelDescription = context.getString(R.string.notification_channel_description)
        // if the channel already exists, invoking the channel again does nothing
        val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
            .apply {
                description = channelDescription
            }
        // be sure to include the line below, otherwise the notification to this channel will not be displayed
        val notificationManager = context.getSystemService(NotificationManager::class.java)
        notificationManager?.createNotificationChannel(notificationChannel)
    }

    /**
     * Starts the specified [Service] as a foreground service. A notification is created so that
     * the service can be brought to the foreground.
     *
     * @param service       Service to start as a foreground service
     */
    fun startForeground(service: Service, sessionToken: MediaSessionCompat.Token) {
        // Stored before building so the MediaStyle is attached to this session.
        mediaSessionToken = sessionToken
        service.startForeground(NOTIFICATION_ID, buildNotification())
    }
    /**
     * Calls an update to the notification so that it displays the correct information.
     */
    private fun updateNotification() {
        // If no manager is returned, the update is skipped.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.notify(NOTIFICATION_ID, buildNotification())
    }

    /**
     * Builds a notification to display as a foreground service.
     */
    private fun buildNotification(): Notification {
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setLargeIcon(largeIcon)
            // setup what happens when the notification is tapped
            .setContentIntent(PendingIntent.getActivity(context, 43, MainActivity.createIntent(context), 0))
            // sent when the notification is dismissed
            .setDeleteIntent(PendingIntent.getService(context, 0, RadioController.shutdownIntent(context), 0))

        // configure the MediaStyle (for the media session)
        val mediaStyle = MediaStyle()
            .setMediaSession(mediaSessionToken)

        // set notification text and buttons depending on the state of the media player
        val state = radioController.playbackState
        if (state === PlaybackService.PlaybackState.STOPPED) {
            // The warning shows only while STOPPED. In other states showError has no visible
            // effect.
            if (showError) {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_warning))
                        .setContentText(context.getString(R.string.notification_error_streaming))
            }
            builder.setContentTitle(radioController.station.name)
                    .addAction(createPlayAction())
            // Index 0 is the only action added here, play.
            mediaStyle.setShowActionsInCompactView(0)
        } else if (state === PlaybackService.PlaybackState.BUFFERING) {
            builder.setContentTitle(radioController.station.name)
                    .setContentText(context.getString(R.string.notification_preparing))
                    .addAction(createStopAction())
            mediaStyle.setShowActionsInCompactView(0)
        } else if (state === PlaybackService.PlaybackState.PLAYING) {
            applyMetadata(builder)
                    .addAction(createPauseAction())
                    .addAction(createStopAction())
            // Indices 0 and 1 are pause and stop, in the order they were added.
            mediaStyle.setShowActionsInCompactView(0, 1)
        } else if (state === PlaybackService.PlaybackState.PAUSED) {
            applyMetadata(builder)
                    .addAction(createPlayAction())
                    .addAction(createStopAction())
            mediaStyle.setShowActionsInCompactView(0, 1)
        }

        // add the media style to the builder and build the notification
        return builder.setStyle(mediaStyle)
                .build()
    }

    /**
     * Applies metadata about the current song to the specified notification builder.
     * This should be called instead of setting the title and content text.
     *
     * @param builder           Notification to add metadata to.
     * @return Same instance of the builder passed in, for chaining
     */
    private fun applyMetadata(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        val song = radioController.currentSong
        if (song != null) {
            // A null artist leaves the title empty. With no song at all, only the station name is
            // shown as sub text.
            builder.setContentTitle(song.artist?.toUpperCase())
            builder.setContentText(song.title)
        }
        builder.setSubText(radioController.station.name)
        return builder
    }

    /**
     * Creates an action that starts the player.
     */
    private fun createPlayAction(): NotificationCompat.Action {
        val playIntent = RadioController.playIntent(context, null)
        return createAction(R.drawable.ic_notification_play, R.string.notification_play, playIntent)
    }

    /**
     * Creates an action that pauses the player.
     */
    private fun createPauseAction(): NotificationCompat.Action {
        val pauseIntent = RadioController.pauseIntent(context)
        return createAction(R.drawable.ic_notification_pause, R.string.notification_pause, pauseIntent)
    }

    /**
     * Creates an action that stops the player.
     */
    private fun createStopAction(): NotificationCompat.Action {
        val stopIntent = RadioController.stopIntent(context)
        return createAction(R.drawable.ic_notification_stop, R.string.notification_stop, stopIntent)
    }

    /**
     * Generic method for creating an action.
     */
    private fun createAction(icon: Int, title: Int, intent: Intent): NotificationCompat.Action {
        // when the action is clicked, the intent is delivered to the service
        val actionIntent = PendingIntent.getService(context, 0, intent, 0)

        // set the icon, title and intent for the Action
        return NotificationCompat.Action.Builder(icon,
                context.getString(title),
                actionIntent)
            .build()
    }

    /**
     * Interface implementation for listening on player status events for updating the notification.
     */
    private inner class StatusListener : RadioController.RadioListener {
        override fun onPlaybackStateChanged(status: PlaybackService.PlaybackState) {
            // Any state change hides the error and cancels its pending clear, which matches the 0
            // sent in onNetworkError.
            showError = false
            handler.removeMessages(0)

            if (status === PlaybackService.PlaybackState.STOPPED) {
                // A stopped player shows the station logo rather than album art.
                imageLoader.loadStation()
                updateNotification()
            } else if (status === PlaybackService.PlaybackState.BUFFERING) {
                updateNotification()
            } else if (status === PlaybackService.PlaybackState.PLAYING || status === PlaybackService.PlaybackState.PAUSED) {
                // If there is no current song, the loader falls back to the station logo.
                imageLoader.loadAlbumArtLarge()
                updateNotification()
            } else if (status === PlaybackService.PlaybackState.NONE) {
                // NONE removes the notification instead of rebuilding it.
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                notificationManager?.cancel(NOTIFICATION_ID)
            }
        }

        override fun onStationChanged(station: Station?) {
        }

        override fun onSongChanged(song: Song?) {
            // Song changes while paused or stopped leave the notification untouched.
            if (radioController.playbackState === PlaybackService.PlaybackState.PLAYING || radioController.playbackState === PlaybackService.PlaybackState.BUFFERING) {
                imageLoader.loadAlbumArtLarge()
                updateNotification()
            }
        }

        override fun onNetworkError() {
            showError = true
            updateNotification()
            // After 5000 ms the handler clears the error, unless a state change has already
            // removed this message.
            handler.sendEmptyMessageDelayed(0, ERROR_CLEAR_DELAY_MILLIS)
        }
    }
}
