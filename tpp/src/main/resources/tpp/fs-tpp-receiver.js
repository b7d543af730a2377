// Passes the preview frame's TppApi requests on to the server-side TppApi and posts each answer back to the frame.
// A request is posted as {tpp: {id, action, params}}; the answer goes back as {tpp: {id, answer}}.
(function () {
    'use strict';
    window.addEventListener('message', function (event) {
        var request = event.data && event.data.tpp;
        if (!request || request.answer !== undefined || !event.source) {
            return;
        }
        var params = Object.assign({}, request.params, {action: request.action});
        Promise.resolve()
            .then(function () { return window.CxtHost.client.execute('class:TppApi', params); })
            .then(function (json) { return typeof json === 'string' ? JSON.parse(json) : json; })
            .catch(function (e) { return {error: true, object: {message: String(e)}}; })
            .then(function (answer) {
                event.source.postMessage({tpp: {id: request.id, answer: answer}}, event.origin === 'null' ? '*' : event.origin);
            });
    });
})();
