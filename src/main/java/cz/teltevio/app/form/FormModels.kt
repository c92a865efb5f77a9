package cz.teltevio.app.form
